package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

public class UserInfoResponse extends OtResponse {

    /**
     * data : {"id":"自增长任务主键","nickName":"昵称","mobile":"电话号码","avatar":"头像图片地址","nationCode":"国家码","sex":"male","weight":"体重","height":"身高"}
     */

    public Data data;

    /**
     * Serializable because UserInfoKeeper persists it with Java serialization. There is no
     * serialVersionUID, so changing the fields makes stored copies fail to load, and getUserInfo
     * returns null until the data is fetched again.
     */
    public static class Data implements Serializable{
        /**
         * id : 自增长任务主键
         * nickName : 昵称
         * mobile : 电话号码
         * avatar : 头像图片地址
         * nationCode : 国家码
         * sex : male
         * weight : 体重
         * height : 身高
         */

        public long id;
        public String nickName;
        public String mobile;
        public String avatar;
        public String nationCode;
        public String sex;
        public String weight;
        public String height;
    }
}
