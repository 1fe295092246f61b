package com.drarivik.kbackup.openapi;

/**
 * 记录排序分级定义
 */
public interface Ranker {

    /**
     * @param entry 目标记录
     * @param seq 目标位置
     * @return 得分
     */
    int score(Entry entry, int seq);

    /**
     * 获取目标记录在结果集中的位置
     *
     * @param id 指定目标id
     * @return index 所在位置
     */
    int indexOf(long id);

    /**
     * 获取排序结果集合的个数
     *
     * @return 结果集个数
     */
    int count();
}
