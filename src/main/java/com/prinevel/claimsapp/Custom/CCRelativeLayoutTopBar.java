/*
 * RelativeLayout used as a top bar whose background drawable follows the company name decrypted
 * from preferences. All constructors delegate to setupBackground after super, so the bar's
 * drawable is fixed at creation and supersedes any background given in XML.
 */
package com.prinevel.claimsapp.Custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

public class CCRelativeLayoutTopBar extends RelativeLayout {

    public CCRelativeLayoutTopBar(Context context) {
        super(context);
        setupBackground(context);
    }

    public CCRelativeLayoutTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context);
    }

    public CCRelativeLayoutTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    /**
     * Requires API 21, where the four-argument View constructor exists. The other three
     * constructors carry no such restriction.
     */
    @TargetApi(21)
    public CCRelativeLayoutTopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupBackground(context);
    }

    void setupBackground(Context context){

        String company;

        // Read from preferences for each new instance; on any exception the name becomes
        // "prinevel" and the default bar shows.
        try{
            company = Encryption.getInstance().decrypt(context, Helper.sharedHelper().getPreferences(context).getString("company",null));

        }catch(Exception e1){
            company = "prinevel";
        }

        // Lowercased substring test, so "MobSquad Corp" selects topbar_mobsquad and every other
        // name, including the "prinevel" fallback, selects topbar.
        if(company.toLowerCase().contains("mobsquad")){

            this.setBackgroundResource(R.drawable.topbar_mobsquad);

        }else{

            this.setBackgroundResource(R.drawable.topbar);
        }




    }

}
