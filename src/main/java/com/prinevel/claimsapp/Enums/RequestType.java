/*
 * Thirteen request kinds as enum constants, in declaration order with Token first.
 */
package com.prinevel.claimsapp.Enums;

public enum RequestType {
    Token,
    Employee,
    ClaimsQueue,
    ForgotPassword,
    ChangePassword,
    EligibleExpenses,
    Survey,
    SurveyStatus,
    OptOutFromSurvey,
    UpdateToken,
    DeleteToken,
    AppVersionCheck,
    Other
}
