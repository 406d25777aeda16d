/*
 * Builds a fixed sample JSON document and binds JSON text to bean classes with fastjson.
 * getTestjsonstr returns a literal holding a status string and three arrays named response1,
 * response2 and response3. getObj binds text to PicJson and getResObj binds it to H4Response. main
 * prints the sample and binds it to PicJson. The parse methods keep no state, so they can be
 * called in any order.
 */
package com.renlato.util.net;

import com.alibaba.fastjson.JSON;
import com.renlato.pojo.H4Response;
import com.renlato.pojo.PicJson;

public class JSONParse {
    /**
     * The literal is split with + only to keep the lines shorter; concatenating constants is done
     * at compile time. Each response1 entry has a large picture link, a list of three small ones,
     * a buy link and nested picInfo and peopleInfo objects. Every value in it is quoted, including
     * numeric-looking ones such as totals and prices.
     */
    public static String getTestjsonstr(){
        return "{\"status\":\"2015123012/no\",\"response1\":[{\"picbig\":\"http://img.tgod.cn/siteupload/upload/UserFile/User_1000123/201510/01_1920159390.jpg\",\"picsmall\":[\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000123/201510/02_1919599235.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000123/201510/03_1059399872.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000123/201510/04_1059567871.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty123sd\"},\"peopleInfo\":{\"name\":\"示例用户\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}},{\"picbig\":\"http://img.tgod.cn/siteupload/upload/UserFile/User_1010035/201510/01_0948233282.jpg\",\"picsmall\":[\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1010035/201510/02_1038352099.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1010035/201510/033_1017369850.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1010035/201510/04_1039091970.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty143sd\"},\"peopleInfo\":{\"name\":\"示例用户\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}},{\"picbig\":\"http://img.tgod.cn/siteupload/upload/UserFile/User_1000398/201411/01_2049286686.jpg\",\"picsmall\":[\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000398/201411/02_2049362565.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000398/201411/03_2049417253.jpg\",\"http://img.tgod.cn/siteupload/upload_x/UserFile/User_1000398/201411/04_2049462259.jpg\"],\"buyHref\":\"https://item.taobao.com/item.htm?spm=a217f.7832019.1998786530.1.DYxYjt&id=523135835803\",\"picInfo\":{\"total\":\"200\",\"rest\":\"10\",\"money\":\"20\",\"code\":\"1qwerty223sd\"},\"peopleInfo\":{\"name\":\"示例用户\",\"height\":\"170\",\"age\":\"1982\",\"city\":\"北京\"}}],"
                + "\"response2\": [{\"advpic\":\"https://gd2.alicdn.com/bao/uploaded/i2/59223896/TB2OmfwapXXXXbdXXXXXXXXXXXX_!!59223896.jpg_400x400.jpg\",\"advhref\":\"http://http://www.jshoppers.com/gb/kensaku2.asp?shubetsu=950\",\"code\":\"12adf3eeee\"},{\"advpic\":\"http://img12.360buyimg.com/vclist/jfs/t2161/129/1867190523/18662/a06ed646/56839c70N1716cf6a.jpg\",\"advhref\":\"http://http://www.jshoppers.com/gb/kensaku2.asp?shubetsu=950\",\"code\":\"12adf3ee32ee\"}],"
                + "\"response3\": [{\"advpic\":\"http://chcdn.jshoppers.com/imgshop/251-2015-E/ps/CE15S0230ps01.jpg\",\"advhref\":\"http://item.jd.com/1843600.html\",\"advdescp\":\"心家宜 单杆伸缩落地晾衣架 可移动晒衣架 挂衣\",\"advpri\":\"¥69.00\",\"code\":\"12adf3ee13ee\"},{\"advpic\":\"http://chcdn.jshoppers.com/imgshop/251-2015-E/ps/CE15S0181ps01.jpg\",\"advhref\":\"http://item.jd.com/1843600.html\",\"advdescp\":\"心家宜 单杆伸缩落地晾衣架 可移动晒衣架 挂衣\",\"advpri\":\"¥69.00\",\"code\":\"12adf3ee3ee\"}]"
                + "}";
    }

    /**
     * fastjson fills PicJson properties whose names match the JSON keys. Malformed text throws
     * fastjson's parse exception, and this method does not catch it.
     */
    public static PicJson getObj(final String json){
        return JSON.parseObject(json, PicJson.class);
    }

    /**
     * Works like getObj but binds to H4Response, so the same text can be read through either bean
     * shape.
     */
    public static H4Response getResObj(final String json){
        return JSON.parseObject(json, H4Response.class);
    }
    public static void main(String[] args) {
        String str = getTestjsonstr() ;
        System.out.println(str);
        // The returned PicJson is discarded, so this call only shows whether the sample parses
        // without an exception.
        getObj(str);
    }
}
