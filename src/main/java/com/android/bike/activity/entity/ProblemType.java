package com.android.bike.activity.entity;

/**
 * 故障 / 举报类型：type 是显示的文字，select 表示是否选中。
 */
public class ProblemType {
    public String type;
    public boolean select;
}
