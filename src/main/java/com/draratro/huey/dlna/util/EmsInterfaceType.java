/*
 * Lists network interface types as plain constants with no fields or behavior.
 */
package com.draratro.huey.dlna.util;

public enum EmsInterfaceType {

    TYPE_ETHERNET,
    TYPE_WI_FI,
    TYPE_HPNA_OVER_COAX,
    TYPE_HOMEPLUG,
    TYPE_MOCA,
    TYPE_1905,
    TYPE_OTHER,
}
