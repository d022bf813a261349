/*
 * Fills two progress rings for an idea, one for pledged money against the goal and one for the
 * share of its countdown already used, and builds sized image URLs.
 */
package com.syreno.nextinit.util;

import android.text.TextUtils;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.syreno.nextinit.model.Idea;

import java.util.Date;

public class NFunctions {

    public static void updatePieGraph(CircularProgressView pieGraphBig, CircularProgressView pieGraphSmall, Idea idea,
            int colorBig, int colorSmall) {
        pieGraphBig.setColor(colorBig);
        pieGraphSmall.setColor(colorSmall);
        float pladged = 0;
        float goal = 0;
        Date published = null;
        Date countdownEnds = null;
        if (idea != null) {
            pladged = Float.valueOf(idea.getPledged());
            goal = idea.getGoal() == null ? 0 : Float.valueOf(idea.getGoal());
            published = idea.getPublished();
            countdownEnds = idea.getCountdownEnds();
        }
        // Capping pledged at goal keeps the big ring at or below 100: pledged 150 against goal 100
        // shows 100.
        if (pladged > goal) {
            pladged = goal;
        }
        float percentage = (pladged / goal) * 100f;
        pieGraphBig.setProgress(percentage);
        pieGraphBig.startAnimation();
        Date today = new Date();
        if (published != null && countdownEnds != null) {
            // Elapsed share of the countdown, measured in whole days
            int createDay = (int) (published.getTime() / 1000 / 60 / 60 / 24);
            int closeDay = (int) (countdownEnds.getTime() / 1000 / 60 / 60 / 24);
            int todayDays = (int) (today.getTime() / 1000 / 60 / 60 / 24);
            int elapsed;
            if (todayDays > closeDay) {
                elapsed = 100;
            } else if (closeDay == createDay) {
                elapsed = todayDays < createDay ? 0 : 100;
            } else {
                // Integer division truncates: created on day 10, closing on day 20 and today day
                // 14 gives 4 × 100 / 10 = 40.
                elapsed = (todayDays - createDay) * 100 / (closeDay - createDay);
            }
            pieGraphSmall.setProgress(elapsed);
        } else {
            pieGraphSmall.setProgress(0f);
        }
        pieGraphSmall.startAnimation();
    }

    /**
     * Replaces any trailing "=s<size>" suffix with the requested size, except for
     * images served from storage.googleapis.com.
     */
    public static String getUrl(String strUrl, int size) {
        if (TextUtils.isEmpty(strUrl)) {
            return "";
        }
        // The old size suffix is stripped first, so photo=s96 with size 200 becomes photo=s200;
        // storage.googleapis.com URLs are still stripped but get no new suffix.
        strUrl = strUrl.replaceAll("\\=s([0-9]*)$", "");
        return strUrl + (strUrl.indexOf("storage.googleapis.com") != -1 ? "" : "=s" + size);
    }
}
