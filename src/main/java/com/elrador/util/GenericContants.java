/*
 * Holds one enum of iTunes copy settings, whose only value is NOT_FOUND.
 */
package com.elrador.util;

public class GenericContants
{
    public enum ITunesCopySettings
    {
        NOT_FOUND
    }
}
