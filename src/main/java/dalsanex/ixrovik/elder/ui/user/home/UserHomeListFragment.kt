package dalsanex.ixrovik.elder.ui.user.home

import dalsanex.ixrovik.elder.ui.base.simplerecycler.SimpleRecyclerFragment

/** Base of the My tab's pages (recent listens, downloads, favourites). */
abstract class UserHomeListFragment<T : Any> : SimpleRecyclerFragment<T>()
