/*
 * Names the account kinds used as map keys and inside JSON field names.
 */
package com.prinevel.claimsapp.Model;

public class AccountType {
    public static String HSA = "HSA";
    public static String Wellness = "Wellness";
    public static String RSP = "RSP";
}
