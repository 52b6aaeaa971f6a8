/*
 * Routes creative-report hooks to BseUtils, gated by ReportUtil switches. Extra info and
 * report-thread scheduling depend on whether collection is enabled for the report type, while
 * registering the ad depends on the material-function flags.
 */
package com.synovan.adapters;

import androidx.annotation.Nullable;

import com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider;
import com.jh.utils.ReportUtil;

import java.util.HashMap;

public class MaxFetcherUtilAdapter  implements MaxFetcherUtilProvider {
    @Override
    public void putExtraCreativeInfo(HashMap<String, Object> extraInfo,String adUnitId,int reportType ) {
        if(!ReportUtil.isCollectEnabled(reportType)){
            return;
        }
        // Creative info is attached only when collection is enabled for this report type.
        BseUtils.putExtraCreativeInfo(extraInfo,adUnitId,reportType);
    }
    
    @Override
    public void registerMaxAd(@Nullable Object omidAdSessionStateListener) {
        // Registration goes ahead when either material-function flag is on.
        if(!(ReportUtil.isExecuteMaterialFunction() || ReportUtil.isFillExecuteMaterialFunction())){
            return;
        }
        BseUtils.registerMaxAd(omidAdSessionStateListener);
    }
    
    @Override
    public void runOnCreativeReportThread(Runnable runnable,long delayTimeInMS,int reportType ) {
        
        // With collection off, the runnable still runs, but at once on the calling thread, and
        // delayTimeInMS is ignored.
        if (!ReportUtil.isCollectEnabled(reportType)) {
            runnable.run();
            return;
        }

        BseUtils.runOnCreativeReportThread(runnable,delayTimeInMS);
    }
}
