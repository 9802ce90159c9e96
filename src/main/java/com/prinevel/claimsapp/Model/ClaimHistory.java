/*
 * Plain record of one past claim; because it is Serializable, it can be written with Java
 * serialization.
 */
package com.prinevel.claimsapp.Model;

import java.io.Serializable;

public class ClaimHistory implements Serializable {
    public String claimPatientName;
    public String claimDate;
    public String claimExpenseType;
    public String claimAmount;
    public int claimId;
}
