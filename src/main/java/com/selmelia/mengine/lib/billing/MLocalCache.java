/*
 * Opens its preferences file lazily; every read and write calls open first, so callers never need
 * to. getReceipt turns a stored name back into a PurchaseStatus. createReceipt and
 * updatePurchaseStatus share one write path, and both overwrite any status already stored for the
 * order.
 */
package com.selmelia.mengine.lib.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local receipts of consumable purchases, keyed by order id, so an item is never granted twice.
 * Kept in the app's SharedPreferences ("mbilling_receipts"), one entry per order id whose value
 * is the status name. Writes are committed at once, before the caller goes on.
 */
public class MLocalCache
{
    private static final String PREFERENCES_NAME = "mbilling_receipts";
    private static final String KEY_PREFIX = "receipt_";

    /**
     * The constant names are what gets stored, so renaming a constant makes receipts written under
     * the old name read back as null.
     */
    public enum PurchaseStatus
    {
        PAID,
        DELIVERED,
        CONSUMED
    }

    public static class ReceiptRecord
    {
        public PurchaseStatus status;

        ReceiptRecord(PurchaseStatus status)
        {
            this.status = status;
        }
    }

    private final Context mContext;
    private SharedPreferences mPreferences = null;

    public MLocalCache(Context context)
    {
        // Holding the application context lets one cache outlive the activity that created it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void open()
    {
        if (mPreferences == null)
        {
            mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The receipt of the order, or null when none was written (or the stored status is unknown).
     */
    public ReceiptRecord getReceipt(String orderId)
    {
        open();
        // Keys are "receipt_" plus the order id, e.g. order "A1" is stored under "receipt_A1".
        String status = mPreferences.getString(KEY_PREFIX + orderId, null);
        if (status == null)
        {
            return null;
        }
        try
        {
            return new ReceiptRecord(PurchaseStatus.valueOf(status));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    public void createReceipt(String orderId, PurchaseStatus status)
    {
        writeStatus(orderId, status);
    }

    /**
     * Sets the status of the order's receipt. A missing receipt (for example after the app's data
     * was cleared) is written too, so the new status is never lost.
     */
    public void updatePurchaseStatus(String orderId, PurchaseStatus status)
    {
        writeStatus(orderId, status);
    }

    private void writeStatus(String orderId, PurchaseStatus status)
    {
        open();
        // commit blocks until the write reaches disk and returns a success flag, which is not
        // checked here.
        mPreferences.edit().putString(KEY_PREFIX + orderId, status.name()).commit();
    }
}
