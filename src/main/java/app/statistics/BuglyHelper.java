/*
 * Fans each crash-reporting call out to every BuglyProvider registered in ServiceLocator. The list
 * is queried afresh on every call rather than cached. A null or empty list makes the void methods
 * do nothing and makes the two boolean queries return false. Those boolean queries act as an OR
 * across providers: they stop at the first provider that answers true, so later providers are not
 * asked.
 */
package app.statistics;

import android.content.Context;

import com.common.route.statistic.bugly.BuglyProvider;

import java.util.List;
import java.util.Map;

import servicelocator.ServiceLocator;

public class BuglyHelper {
    /**
     * Each provider receives the same key and value, in the order ServiceLocator returns them.
     */
    public static void setExceptionExtras(String key, String value){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return;
        }
        for(BuglyProvider buglyProvider:list){
            buglyProvider.setExceptionExtrasFromGameStatic(key,value);
        }
    }

    /**
     * All providers receive the same category, tag, message, stack trace and quit flag; what quit
     * causes is left to each provider.
     */
    public static void reportException(int catetory, String tag,
                                       String msg, String stackTrace, boolean quit){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return;
        }
        for(BuglyProvider buglyProvider:list){
            buglyProvider.reportException(catetory,tag,msg,stackTrace,quit);
        }
    }

    public static void reportActiveEvent(String event, Map<String, Object> map){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return;
        }
        for(BuglyProvider buglyProvider:list){
            buglyProvider.reportActiveEvent(event,map);
        }
    }

    /**
     * The same Throwable instance is handed to each provider in turn.
     */
    public static void postCatchedException(Throwable e){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return;
        }
        for(BuglyProvider buglyProvider:list){
            buglyProvider.postCatchedException(e);
        }
    }

    /**
     * Returns true as soon as any provider reports an exception. For example, if the providers
     * answer false and then true, the result is true and a third provider is never consulted.
     */
    public static boolean isHappenException(){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return false;
        }
        for(BuglyProvider buglyProvider:list){
            if(buglyProvider.isHappenException()){
                return true;
            }
        }
        return false;
    }

    /**
     * Every provider registered at this moment is initialized with the same context; providers
     * registered later are not reached by this call.
     */
    public static void initBugly(Context context){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return;
        }
        for(BuglyProvider buglyProvider:list){
            buglyProvider.initBugly(context);
        }
    }

    /**
     * Uses the same short-circuit OR as isHappenException: one provider that supports APM is
     * enough.
     */
    public static boolean isSupportAPM(){
        List<BuglyProvider> list=ServiceLocator.getInstance().getServices(BuglyProvider.class);
        if(null==list || list.isEmpty()){
            return false;
        }
        for(BuglyProvider buglyProvider:list){
            if(buglyProvider.isSupportAPM()){
                return true;
            }
        }
        return false;
    }
}
