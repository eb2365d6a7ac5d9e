/*
 * Callback that receives the package id the user picks in the list dialog.
 */
package com.brivetor.lexus.dialog;

public interface GroupSelectListener
{
	public void onGroupSelected(String groupId);
}
