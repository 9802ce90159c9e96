/*
 * LinearLayout that picks its background drawable from the company name decrypted from
 * preferences. Each of the four constructors runs setupBackground right after the superclass
 * constructor, so the drawable replaces any background from XML attributes. The four-argument
 * constructor needs API 21.
 */
package com.prinevel.claimsapp.Custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;
import com.prinevel.claimsapp.R;

public class CCLinearLayout extends LinearLayout {

    public CCLinearLayout(Context context) {
        super(context);
        setupBackground(context);
    }

    public CCLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupBackground(context);
    }

    public CCLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupBackground(context);
    }

    @TargetApi(21)
    public CCLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupBackground(context);
    }

    /**
     * In this class it runs only from the constructors, so a later change of the stored company
     * reaches only layouts created afterwards.
     */
    void setupBackground(Context context){

        String company;

        // If reading or decrypting the company value throws, the name becomes "prinevel" and the
        // default background is used.
        try{
            company = Encryption.getInstance().decrypt(context, Helper.sharedHelper().getPreferences(context).getString("company",null));

        }catch(Exception e1){
            company = "prinevel";
        }

        // Case-insensitive substring match: "MOBSQUAD" or "mobsquad team" select
        // background_mobsquad, and anything else, including the fallback, selects background.
        if(company.toLowerCase().contains("mobsquad")){

            this.setBackgroundResource(R.drawable.background_mobsquad);

        }else{

            this.setBackgroundResource(R.drawable.background);
        }




    }
}
