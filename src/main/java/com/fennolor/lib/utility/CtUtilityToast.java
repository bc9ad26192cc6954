/*
 * Declares a public class with no members besides Java's implicit default constructor.
 */
package com.fennolor.lib.utility;

public class CtUtilityToast
{
}

//-------------------------------------------------------------------------
// END OF FILE
//-------------------------------------------------------------------------
