/*
 * Progress dialog that takes byte counts as longs and shows them in a unit chosen from the total
 * size. setMaxValue picks the unit and divisor, then sets the integer maximum in that unit and the
 * progress text format. setCurrentProgress and incrementCurrentProgressBy divide byte counts by
 * the same divisor. setMaxValue must be called first, because until then the divisor is 0 and
 * setCurrentProgress throws ArithmeticException.
 */
package com.framework.library.view;

import android.app.ProgressDialog;
import android.content.Context;

@SuppressWarnings("unused")
public class NXTFileProgressDialog extends ProgressDialog {

    private static final long KB_IN_BYTES = 1024L;
    private static final long MB_IN_BYTES = KB_IN_BYTES * 1024L;
    private static final long GB_IN_BYTES = MB_IN_BYTES * 1024L;
    private static final long TB_IN_BYTES = GB_IN_BYTES * 1024L;
    private static final long PB_IN_BYTES = TB_IN_BYTES * 1024L;

    private long realMaxValue;
    private long sizeDivisor;
    private float maxValue;
    private long currentProgress;
    private String sizeString;

    public NXTFileProgressDialog(Context context) {
        super(context);
    }

    public NXTFileProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setMaxValue(long maxValue) {
        this.realMaxValue = maxValue;

        calculateMaxValue();
    }

    public long getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(long currentProgress) {
        this.currentProgress = currentProgress;

        // Integer division truncates: for example, 1,500,000 bytes with the MB divisor shows as 1.
        long value = currentProgress / sizeDivisor;
        super.setProgress((int) value);
    }

    public void incrementCurrentProgressBy(long diff) {
        setCurrentProgress(currentProgress + diff);
    }

    /**
     * Each step divides by 1024 and moves up one unit while the value is over its threshold.
     * Example: 50,000,000 bytes passes 9216 (48828.125 KB) and then 9216 again (about 47.7 MB) but
     * not 921600, so the unit is MB and the maximum is 47.
     */
    private void calculateMaxValue() {
        float result = realMaxValue;
        sizeString = "";
        sizeDivisor = 1;

        if (result > 9216) {
            sizeString = "KB";
            sizeDivisor = KB_IN_BYTES;

            result = result/KB_IN_BYTES;
        }

        if (result > 9216) {
            sizeString = "MB";
            sizeDivisor = MB_IN_BYTES;

            result = result / KB_IN_BYTES;
        }

        if (result > 921600) {
            sizeString = "GB";
            sizeDivisor = GB_IN_BYTES;

            result = result / KB_IN_BYTES;
        }

        if (result > 921600) {
            sizeString = "TB";
            sizeDivisor = TB_IN_BYTES;

            result = result / KB_IN_BYTES;
        }

        if (result > 921600) {
            sizeString = "PB";
            sizeDivisor = PB_IN_BYTES;

            result = result / KB_IN_BYTES;
        }

        this.maxValue = result;

        super.setMax((int) Math.floor(maxValue));

        // The dialog fills the first placeholder with the progress and the second with the
        // maximum, both in the chosen unit.
        String numberFormat = "%1d " + sizeString + " / %2d " + sizeString;
        setProgressNumberFormat(numberFormat);
    }

    /**
     * The inherited int methods pass straight through and work in scaled units, not bytes.
     */
    @Deprecated
    @Override
    public void setMax(int n) {
        super.setMax(n);
    }

    @Deprecated
    @Override
    public int getMax() {
        return super.getMax();
    }

    @Deprecated
    @Override
    public void setProgress(int n) {
        super.setProgress(n);
    }

    @Deprecated
    @Override
    public int getProgress() {
        return super.getProgress();
    }

    @Deprecated
    @Override
    public void incrementProgressBy(int diff) {
        super.incrementProgressBy(diff);
    }
}
