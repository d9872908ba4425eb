/*
 * Adds a terminal id property to the merchant fields inherited from TerminalInfo.
 */
package com.welmevan.ubsService.dataAccess.entity;

public class SubdealerMerchant extends TerminalInfo{

  protected String terminalId;

  public String getTerminalId() {
    return terminalId;
  }

  public void setTerminalId(String terminalId) {
    this.terminalId = terminalId;
  }
}
