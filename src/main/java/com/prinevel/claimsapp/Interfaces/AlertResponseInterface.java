package com.prinevel.claimsapp.Interfaces;

/**
 * Implemented by screens that must act once the user confirms an alert.
 */
public interface AlertResponseInterface {
	/*
	 * Called when alertbox positive button is clicked!
	 */
	public void positiveButtonClicked();
}
