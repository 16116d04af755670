package com.network.entity.req;

import java.io.Serializable;

/**
 * 获得用户基本信息
 */
public class UserGetInfoReq implements Serializable{
    //用户信息
    public String user_name;// string, optional)用户真实姓名
    public String user_role;//string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管理端)
    public String user_alias;//string, optional)用户昵称
    public String user_photos;// string, optional)用户头像
    public String user_certification;//string, optional)用户实名
    public String operation_cert;// string, optional)运营实名

    //余额
    public double deposit;//integer, optional)用户押金
    public double recharge;//integer, optional)子帐户余额（普通用户）/区代理(运营)
    public double present;//integer, optional)普通用户-子账户赠送余额（不可提现）

    //邀请码
    public String invite_code;// string, optional)邀请码

    //已交押金
    public String operation_deposit;//integer, optional)已交押金（运营）

    //信用评分
    public String credit_evaluate;//string, optional)用户信用评级
    public int credit_score;//integer, optional)用户信用分数
    public int prev_credit;//前一个信用（33）（负数代表扣除分，整数代表增加分）

    //累计骑行
    public double cumulative_cycling;//float, optional)用户累计骑行，单位为公里
    public double saving_emission;//float, optional)用户节省排放，单位g

    //私人领养
    public String adopt_proto;//string, optional)领养协议

    //用户换车信息
    //状态：01(骑行)、02(预约)、03(线绳锁)、04(拦车)、05(正常锁车)、
    public String use_remmiles;//用户骑行里程

    //6.停车点信息
    public String exchange_lati;// string, optional)换电柜纬度
    public String exchange_long;// string, optional)换电柜经度

    //用户预约车信息
    //车辆编号
    public String order_bikecode;// string, optional)用户上次预约的车辆
    public String order_starttime;// string, optional)预约时间
    public String order_latitude;// string, optional)车辆上次所在位置纬度
    public String order_longitude;// string, optional)车辆上次所在位置经度
    public int order_period;//integer, optional)用户预约时长

    //正在骑行的车信息
    public String use_bikecode;// string, optional)用户正在骑行的车辆
    public String use_starttime;// string, optional)骑行开始时间
    public String use_host;// string, optional)骑行地址
    public int use_port;//integer, optional)骑行端口
    public String use_latitude;// string, optional)车辆当前所在位置纬度
    public String use_longitude;// string, optional)车辆当前所在位置经度
    public int use_period;//integer, optional)骑行时长

    //基本信息
    public String vendor_id;// string, optional)厂商编号（目前固定值QHYS）
    public String device_flag;// string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;// string, optional)用户手机号码-用户接口该参数必填
    public int user_id;//integer, optional)用户id
    public String return_code;//string
    public String return_msg;//string

}
