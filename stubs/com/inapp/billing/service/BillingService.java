package com.inapp.billing.service;

/**
 * Stand-in for the in-app billing service. The app only holds a reference to it, which nothing
 * sets: no billing service is bound and nothing is ever bought (unpaid).
 */
public class BillingService {
}
