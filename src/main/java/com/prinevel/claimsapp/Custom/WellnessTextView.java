/*
 * Auto-fitting text view that sets one of three fully opaque text colours in its constructor,
 * chosen by the company name decrypted from preferences.
 */
package com.prinevel.claimsapp.Custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;

import me.grantland.widget.AutofitTextView;

public class WellnessTextView extends AutofitTextView {

    public WellnessTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        String company;

        // Any read or decrypt exception yields "prinevel", giving the default colour.
        try{
            company = Encryption.getInstance().decrypt(getContext(), Helper.sharedHelper().getPreferences(getContext()).getString("company",null));

        }catch(Exception ex){
            company = "prinevel";
        }

        // Order matters because the lowercased name is tested for "beniplus" before "mobsquad":
        // "Beniplus/MobSquad" gets the first colour and "Prinevel" the last.
        if(company.toLowerCase().contains("beniplus")){

            this.setTextColor(Color.argb(255, 180, 39, 48));

        }else if(company.toLowerCase().contains("mobsquad")){

            this.setTextColor(Color.argb(255, 87, 37, 125));


        }else{

            this.setTextColor(Color.argb(255, 128, 213, 46));
        }

    }

}
