/*
 * Integer codes naming the kinds of signature and cheque images handled.
 */
package com.prinevel.claimsapp.Helper;

public class ImageType {
    public static int BankAccountSignature = 1;
    public static int BankJointAccountSignature = 2;
    public static int AuthorizationSignature = 0;
    public static int VoidCheque = 3;
}
