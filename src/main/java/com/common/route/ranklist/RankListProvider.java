/*
 * Declares rank list calls answered through IRanklistCallback: adding a user's score with a
 * nickname and an extra field, querying a rank list page by rank, level and game, querying a rank,
 * and querying a user's rank list.
 */
package com.common.route.ranklist;

public interface RankListProvider {
    void addRankData(String rankId, String levelId, String gameId, String userId, String nickName, String ext1, int score, IRanklistCallback callback);
    void queryRankList(String rankId, String levelId, String gameId, int page, int size, int type, String deviceId, String ext, IRanklistCallback callback);
    void queryRank(String rankId, String deviceId, IRanklistCallback callback);
    void queryUserRankList(String rankId, String levelId, String gameId, int page, String size, String deviceId, IRanklistCallback callback);
}
