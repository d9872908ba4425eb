package com.welmevan.ubsService.dataAccess.entity;

/**
 * Server reply to an order, a customer order, an upload or a balance transfer: status ("0" done,
 * "18" offline purchase only, "20" settings changed), message and processId.
 */
public class Order extends WSResponse {
}
