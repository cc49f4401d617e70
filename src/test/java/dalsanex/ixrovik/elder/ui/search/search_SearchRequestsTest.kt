/*
 * Calls the search view models directly against StubControl's endpoints, with no activity. The
 * first test observes SearchResultViewModel's refreshDataLive, checks the first page, then calls
 * loadData and reads which page was requested. The second test counts TcApiInfoViewModel's
 * emissions to check a successful answer and then a failed one.
 */
package dalsanex.ixrovik.elder.ui.search

import dalsanex.ixrovik.elder.ui.search.viewmodel.SearchResultViewModel
import dalsanex.ixrovik.elder.ui.search.viewmodel.TcApiInfoViewModel
import dalsanex.ixrovik.elder.utils.CredentialProvider
import http.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubControl

@RunWith(RobolectricTestRunner::class)
class SearchRequestsTest {

    @Test
    fun keywordFindsTheCataloguesBooksAndTheNextPageAsksPageTwo() {
        val model = SearchResultViewModel()
        // The empty observer keeps the LiveData active, so the model's emissions are kept.
        model.refreshDataLive.observeForever { }
        model.search("三国")
        awaitMain { model.refreshDataLive.value != null }
        assertEquals(listOf("三国演义"), model.refreshDataLive.value!!.totalData!!.map { it.name })
        assertEquals(1, model.totalCount.value)
        assertFalse(model.refreshDataLive.value!!.hasMore)

        model.loadData()
        // Waits specifically for an emission flagged as load-more.
        awaitMain { model.refreshDataLive.value!!.isLoadMore }
        // Reads the query of the last recorded search call. pageNum is sent as the string "2".
        val asked = StubControl.calls("/yyting/search/search.action").last().asJsonObject["query"].asJsonObject
        assertEquals("2", asked["pageNum"].asString)
        // The second page adds nothing, so the list still holds the single book.
        assertEquals(listOf("三国演义"), model.refreshDataLive.value!!.totalData!!.map { it.name })
    }

    @Test
    fun credentialsComeFromTheServerAndAFailureGivesNull() {
        assertTrue(CredentialProvider().getAudioRecognizeSign("req-1").startsWith("sign-"))
        val model = TcApiInfoViewModel()
        var answers = 0
        // Emissions are counted instead of compared by value because a failed load emits null.
        model.tcApiInfo.observeForever { answers++ }
        model.loadTcApiInfo()
        awaitMain { answers == 1 }
        assertEquals("1000001", model.tcApiInfo.value!!.appId)

        StubControl.statusNext("/yyting/speech/tcApi.action", 1)
        model.loadTcApiInfo()
        awaitMain { answers == 2 }
        // A failed load publishes null instead of keeping the earlier credentials.
        assertNull(model.tcApiInfo.value)
    }
}
