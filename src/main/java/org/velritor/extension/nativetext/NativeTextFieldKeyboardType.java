/*
 * Lists the keyboard styles a native text field can request.
 */
package org.velritor.extension.nativetext;

public enum NativeTextFieldKeyboardType
{
	Default,
	Password,
	Decimal,
	Name,
	Email,
	Phone,
	URL
}
