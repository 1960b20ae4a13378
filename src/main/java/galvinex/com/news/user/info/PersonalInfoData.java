/*
 * Payload type of the personal-info response; it declares no fields.
 */
package galvinex.com.news.user.info;

public class PersonalInfoData {
}
