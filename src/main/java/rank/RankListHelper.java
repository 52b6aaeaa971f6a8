package rank;

import com.common.route.ranklist.IRanklistCallback;
import com.common.route.ranklist.RankListProvider;

import servicelocator.ServiceLocator;

/**
 * 排行榜辅助类，通过ServiceLocator获取RankListProvider，不存在则不执行，有则执行对应的实现方法
 */
public class RankListHelper {


    /**
     * 提交分数
     *
     * @param rankId   排行榜id
     * @param levelId  关卡id
     * @param gameId   游戏id
     * @param userId   用户id
     * @param nickName 昵称
     * @param ext1     扩展字段
     * @param score    分数
     * @param callback 回调
     */
    public static void submitRankData(String rankId, String levelId, String gameId, String userId, String nickName, String ext1, int score, IRanklistCallback callback) {
        // With no RankListProvider registered, the score is dropped silently and the callback is
        // never invoked, so callers must not wait on it.
        RankListProvider provider = ServiceLocator.getInstance().getProvider(RankListProvider.class);
        if (provider != null) {
            provider.addRankData(rankId, levelId, gameId, userId, nickName, ext1, score, callback);
        }
    }


    /**
     * 排行榜列表
     *
     * @param rankId   排行榜id
     * @param levelId  关卡id
     * @param gameId   游戏id
     * @param page     页
     * @param size     数据量
     * @param type     排行类型
     * @param deviceId 设备id
     * @param ext      扩展字段
     * @param callback 回调
     */
    public static void queryRankList(String rankId, String levelId, String gameId, int page, int size, int type, String deviceId, String ext, IRanklistCallback callback) {
        // Same rule as submitRankData: without a provider nothing is queried and the callback
        // never fires.
        RankListProvider provider = ServiceLocator.getInstance().getProvider(RankListProvider.class);
        if (provider != null) {
            provider.queryRankList(rankId, levelId, gameId, page, size, type, deviceId, ext, callback);
        }
    }


    /**
     * 查询排行榜对应信息
     *
     * @param rankId   排行榜id
     * @param deviceId 设备id
     * @param callback 回调
     */
    public static void queryRank(String rankId, String deviceId, IRanklistCallback callback) {
        // Without a provider this returns without calling back.
        RankListProvider provider = ServiceLocator.getInstance().getProvider(RankListProvider.class);
        if (provider != null) {
            provider.queryRank(rankId, deviceId, callback);
        }
    }

    /**
     * 排行榜分页查询
     *
     * @param rankId   排行榜id
     * @param levelId  关卡id
     * @param gameId   游戏id
     * @param page     页码
     * @param size     数据量大小
     * @param deviceId 设备id
     * @param callback 回调
     */
    public static void queryUserRankPage(String rankId, String levelId, String gameId, int page, String size, String deviceId, IRanklistCallback callback) {
        // Unlike queryRankList, size is passed here as a String and there is no type or ext
        // argument.
        RankListProvider provider = ServiceLocator.getInstance().getProvider(RankListProvider.class);
        if (provider != null) {
            provider.queryUserRankList(rankId, levelId, gameId, page, size, deviceId, callback);
        }
    }
}
