package com.prinevel.claimsapp.Helper;

/**
 * A yes/no answer that can also say nothing was stored to answer from.
 */
public enum BooleanExtended {
    TRUE,
    FALSE,
    NOT_FOUND
}
