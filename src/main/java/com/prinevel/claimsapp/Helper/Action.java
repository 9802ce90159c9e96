package com.prinevel.claimsapp.Helper;

/**
 * What the dependent dialog does with its entry: add a new one or replace the selected one.
 */
public class Action {
    public static final int ADD = 0;
    public static final int UPDATE = 1;
}
