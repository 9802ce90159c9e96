/*
 * Holds one dependent's name, DOB, gender and smoking status as strings, joined for the email.
 */
package com.prinevel.claimsapp.Forms;

public class Dependent {
    public String dependentName, dependentDOB, dependentSmokingStatus,
            dependentGender;

    public String getDescription() {
        return this.dependentName + " , " + this.dependentDOB + " , "
                + this.dependentGender + " , " + this.dependentSmokingStatus;
    }

}
