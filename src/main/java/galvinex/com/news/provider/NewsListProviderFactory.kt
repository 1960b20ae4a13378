/*
 * Creates the news service by reflecting on the class named by AppInfo.getNewsProviderClassName()
 * and calling its no-argument constructor.
 */
package galvinex.com.news.provider

import galvinex.com.common.AppInfo

class NewsListProviderFactory {
    companion object {
        fun createProvider(): NewsService {
            var strDataSourceConfig = AppInfo.getNewsProviderClassName()
            val obj = Class.forName(strDataSourceConfig).newInstance()
            return obj as NewsService
        }
    }
}
