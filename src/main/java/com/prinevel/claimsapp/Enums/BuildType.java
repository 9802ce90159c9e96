/*
 * Two build kinds, development and production, as named values.
 */
package com.prinevel.claimsapp.Enums;

public enum BuildType {
    DEVELOPMENT,
    PRODUCTION
}
