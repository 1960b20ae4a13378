/*
 * Opens the author page for the user given at construction whenever the view it is set on is
 * clicked.
 */
package galvinex.com.news.list

import android.content.Context
import android.view.View

import galvinex.com.news.detail.comments.AbstractUser

import unnamed.NewsDetailLauncher

class AvatarClickListener(private val context: Context, private val user: AbstractUser) : View.OnClickListener {

    override fun onClick(v: View) {
        NewsDetailLauncher.openAuthorPage(context, user)
    }
}
