/*
 * Pair of flags from parseResponse: response accepted, and cached parameters reused.
 */
package app.config;

/**
 * 加载结果（内部结构体）
 */
class LoadResult {
    /**
     * 请求是否成功并解析
     */
    public boolean loaded;
    /**
     * 配置是否变化(是否为缓存)
     */
    public boolean cached;

    public LoadResult(boolean loaded, boolean cached) {
        this.loaded = loaded;
        this.cached = cached;
    }
}
