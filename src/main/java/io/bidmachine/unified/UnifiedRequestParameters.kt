/*
 * General parameters that also give access to ad request parameters.
 */
package io.bidmachine.unified

import io.bidmachine.AdRequestParameters
import io.bidmachine.GeneralParams

public interface UnifiedRequestParameters : GeneralParams {

    public fun getAdRequestParameters(): AdRequestParameters
}
