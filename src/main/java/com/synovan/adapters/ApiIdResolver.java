package com.synovan.adapters;

/**
 * The house API platforms: platform ids 501-599 are served by the API ad server, and their api id
 * is the platform id less 500 (521 is api 21, the offline ads). The ids are {platId, apiId};
 * apiId 0 for a platform that is not an API platform.
 */
public final class ApiIdResolver {
    private static final int API_PLAT_BASE = 500;

    private ApiIdResolver() {
    }

    public static int[] getApiIds(int platId) {
        boolean api = platId > API_PLAT_BASE && platId < API_PLAT_BASE + 100;
        return new int[]{platId, api ? platId - API_PLAT_BASE : 0};
    }
}
