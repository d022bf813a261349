/*
 * Maps investment amounts onto a SeekBar and back. A step size from configureInvestSteps converts
 * between positions and amounts, and the top position stands for the full maximum. Amounts are
 * rendered as currency text through Utils.addCoin.
 */
package com.syreno.nextinit.helpers;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syreno.nextinit.R;
import com.syreno.nextinit.util.Utils;
import com.syreno.nextinit.util.layout.ColorManager;

public class InvestHelper {
	
	/**
	 * The loop raises the step by a factor of ten while maxAmount is at least 100 steps. Example:
	 * for maxAmount 2500, the values 250 and 25 keep the loop going and 2 stops it at step 100;
	 * numSteps is 25 and the bar max is 26. For maxAmount 5, the step stays 1 and numSteps drops
	 * from 10 back to 5.
	 */
	public final static int configureInvestSteps(SeekBar seekBar, int maxAmount) {
		int defaultStep = 1;
		while((maxAmount/(defaultStep*10))>=10) {
			defaultStep*=10;
		}
		
		int numSteps = Math.max(10, maxAmount/defaultStep);
		
		if (seekBar!=null) {
			if ((numSteps*defaultStep)>maxAmount) {
				numSteps = maxAmount/defaultStep;
			}
			
			seekBar.setMax(numSteps+1);
			seekBar.setProgress(0);
		}
		
		return defaultStep;
	}
	
	public final static void updateTextValue(SeekBar seekBar, TextView investAmount, Context c, boolean withMinimumInvest, int maxAmount, int investStep) {
		int value = getInvestValueFromSeekBar(seekBar, withMinimumInvest, maxAmount, investStep);
		String text = Utils.currencyFormat(value);
		Utils.addCoin(c, investAmount, 1F, ColorManager.getCorporateColor(c), text);
	}
	
	public final static void updateTextValue(TextView investAmount, int investQuantity, Context c) {
		String text = Utils.currencyFormat(investQuantity);
		Utils.addCoin(c, investAmount, 1F, ColorManager.getCorporateColor(c), text);
	}
	
	public final static void updateSeekBarValue(SeekBar seekBar, int investAmount, int maxAmount, boolean withMinimumInvest, Context c, int investStep, SeekBar.OnSeekBarChangeListener listener) {
		// Example: amount 700, minimum 100, step 100 gives position 7.
		int step = investAmount/investStep;
		// The exact maximum goes to the top position, which can exceed the plain division; for
		// example 2500/100 gives 25 while the max is 26.
		if (investAmount==maxAmount) {
			step = seekBar.getMax();
		}
		// The listener is detached so this programmatic move does not trigger it, then it is
		// reattached.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setProgress(step);
		seekBar.setOnSeekBarChangeListener(listener);
		
	}
	
	public static int getInvestValueFromSeekBar(SeekBar seekBar, boolean withMinimumInvest, int maxAmount, int investStep) {
        int progress = seekBar.getProgress();
		int maxProgress = seekBar.getMax();

		int value;
		// The top position yields maxAmount, and any other position yields progress times step.
		// With a minimum invest, the result is raised to at least the floor of the domain's
		// minimum.
		if (progress==maxProgress) {
			value = withMinimumInvest?(int) Math.max(Math.floor(SharedPreferencesManager.getDomainConfMinimunInvest()), maxAmount):maxAmount;
        }
		else {
            value = withMinimumInvest?(int) Math.max(Math.floor(SharedPreferencesManager.getDomainConfMinimunInvest()), progress*investStep):progress*investStep;
        }

		return value;
	}

	public final static void configureMaxInvestLabel(TextView tv, int maxAmount, Context c) {
		String investText = c.getString(R.string._investment_max_allowed);
		investText += Utils.currencyFormat(maxAmount);
		Utils.addCoin(c, tv, 1F, ColorManager.getCorporateColor(c), investText);
	}

}
