/*
 * Auto-fitting text view whose text colour is chosen in its constructor from the company name
 * decrypted from preferences, with "prinevel" used when reading or decrypting throws.
 */
package com.prinevel.claimsapp.Custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.prinevel.claimsapp.Helper.Encryption;
import com.prinevel.claimsapp.Helper.Helper;

import me.grantland.widget.AutofitTextView;

public class HSATextView extends AutofitTextView {

    public HSATextView(Context context, AttributeSet attrs) {

        super(context, attrs);

        String company;

        try{
            company = Encryption.getInstance().decrypt(getContext(), Helper.sharedHelper().getPreferences(getContext()).getString("company",null));

        }catch(Exception ex){
            company = "prinevel";
        }

        // Both colours are fully opaque. A name containing "mobsquad" in any case gets the first,
        // all others the second, and a later setTextColor call overrides either.
        if(company.toLowerCase().contains("mobsquad")){

            this.setTextColor(Color.argb(255, 52, 47, 53));


        }else{

            this.setTextColor(Color.argb(255, 17, 27, 107));
        }

    }

}
