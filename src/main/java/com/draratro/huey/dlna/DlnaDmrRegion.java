/*
 * Stores the region code in a static field, so each construction overwrites the value that every
 * instance reports.
 */
package com.draratro.huey.dlna;

public class DlnaDmrRegion {
  private static final String TAG = "Huey";

  private static int m_CurrentRegion;

  DlnaDmrRegion(final int targetRegion) {
    m_CurrentRegion = targetRegion;
  }

  public int getCurrentRegion() {
    return m_CurrentRegion;
  }

}
