package io.bidmachine.util

import android.content.Intent
import android.net.Uri

/**
 * Stand-in for the BidMachine SDK's Uri extension that IntentUtils calls: a view intent for the Uri.
 */
fun Uri.toIntent(): Intent = Intent(Intent.ACTION_VIEW, this)
