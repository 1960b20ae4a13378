/*
 * Base response whose public field holds the personal-info payload.
 */
package galvinex.com.news.user.info;

import galvinex.com.news.base.BaseResponse;

public class PersonalInfoResponse extends BaseResponse {
    public PersonalInfoData datas;
}
