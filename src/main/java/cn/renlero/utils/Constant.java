/*
 * Shared constants: messages shown by list views, and the codes 0, 1 and 2 that mark a list query
 * as full, load-more or refresh.
 */
package cn.renlero.utils;

public class Constant {
    //通用的静态变量

    public final static String PullDownView_NoMore = "没有要加载的数据了";
    public final static String PullDownView_NoRecord = "当前无数据";
    public final static String CannotDoMyself = "自己不能查看自己的详情";

	// 列表查询状态
	public static final int QueryStatues_ALL = 0; // 查询所有
	public static final int QueryStatues_More = 1; // 加载更多
	public static final int QueryStatues_Refresh = 2; // 下拉刷新

}
