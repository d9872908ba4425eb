/*
 * Callback pair reporting a service call's result with an identifier, or its error details.
 */
package com.welmevan.ubsService.common.interfaces;

import com.welmevan.ubsService.dataAccess.entity.ErrorMessageInfo;

public interface IServiceListener {
	public void onServiceSuccess(Object result, int identifier);
	public void onServiceFailed(ErrorMessageInfo erroMsgInfo);
}
