/*
 * Loads a magazine's article overview: it parses server JSON with Gson into an ArticleSummaryList,
 * stores the raw bytes with the publish timestamp, and passes the list to the generic listener.
 * shouldDownloadData returns true when there is no magazine row, no stored overview, or a stored
 * copy older than CACHE_TIME. An empty response reuses the stored JSON instead.
 */
package com.zenratra.keosklib.serverapi.article;

import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagazineInterface;
import com.zenratra.keosklib.util.Util;

import database.ArticleOverview;
import database.Magazine;

import java.util.Date;

//Overview API calls are cached for 10 minutes
public class ArticlesOverviewApiCall extends AbstractGenericArticleApiCall<ArticlesOverviewApiCall.ArticlesOverviewResponse> {

	/**
	 * 600,000 ms, checked against the stored download date in shouldDownloadData.
	 */
	private static final long CACHE_TIME = 1000 * 60 * 10; // 10 minutes
	private MagazineInterface mMagazine;

	String mMagazineId;

	public ArticlesOverviewApiCall(Context context, String magazineExternalId, String magazineId)
	{
		super(context);
		mMagazineId = magazineId;
		setUrlString(Util.getServerUrlBase() + "/clientapi/v2/magazines/" + magazineExternalId +"/article_items?use_inline_formatting&add_videos");

		mMagazine = DatabaseManager.getInstance().getDAOFactory().getMagazineDAO(context);
	}


	private ArticleSummaryList parseJson(String json) throws RuntimeException
	{
		Gson gson = new Gson();
		return gson.fromJson(json, ArticleSummaryList.class);
	}

	private void insertIntoDatabase(byte[] json, long publishTimestamp)
	{
		DatabaseFacade.insertOrUpdateArticleOverview(getContext(), mMagazineId, json, publishTimestamp);
	}
	
	@Override
	protected void onArticleApiCallResponseReceived(String response, int statusCode) {

		// A 404 returns before the database is touched, so any stored overview stays as it was.
		if(statusCode == 404)
		{
			if(getGenericListener() != null)
			{
				getGenericListener().onCallAborted(getUrlString(), false, statusCode, "Resource not found");
			}
			return;
		}
		ArticleSummaryList overviewResponse = null;

		Magazine magazine = mMagazine.select(mMagazineId);

		// Inserts a placeholder magazine row when none exists, so the select on the next line
		// finds a row to read the overview from.
		if (magazine == null)
		{
			mMagazine.insert(0, 0, mMagazineId, null, 0, 0, 0);
		}
		ArticleOverview articleOverview = mMagazine.select(mMagazineId).getArticleOverview();

		
		try {
			// If the response is empty and nothing is stored, overviewResponse stays null and the
			// listener receives a null list.
			if("".equals(response))
			{
				if (articleOverview != null)
					overviewResponse = parseJson(new String(articleOverview.getJson()));

			}
			else
				overviewResponse = parseJson(response);
			
			// Only fresh server JSON is written back, together with the publish timestamp parsed
			// from it.
			if(!"".equals(response))
				insertIntoDatabase(response.getBytes(), overviewResponse.getPublishTimestamp());

			if(getGenericListener() != null)
			{
				ArticlesOverviewResponse overviewCallbackData = new ArticlesOverviewResponse();
				overviewCallbackData.setArticleSummaryList(overviewResponse);
				getGenericListener().onCallFinished(this.getUrlString(), overviewCallbackData, statusCode);
			}
		} catch (RuntimeException ex)
		{
			// Gson parse errors are RuntimeExceptions, so malformed JSON ends up here and is
			// reported as an aborted call.
			ex.printStackTrace();
			if (getGenericListener() != null) {
				getGenericListener().onCallAborted(this.getUrlString(), false, statusCode, ex.getLocalizedMessage());
			}
		}
	}


	@Override
	protected boolean shouldDownloadData() {
		
		Magazine magazine = mMagazine.select(mMagazineId);

		if (magazine == null)
		{
			return true;
		}
		ArticleOverview articleOverview = mMagazine.select(mMagazineId).getArticleOverview();

		if (articleOverview == null)
			return true;
		
		Date downloadDate = articleOverview.getDownloadDate();
		
		// Example: a download 11 minutes ago gives 660,000 > 600,000, so it returns true; exactly
		// 10 minutes is not greater, so the stored copy is kept.
		if(new Date().getTime() - downloadDate.getTime() > CACHE_TIME)
			return true;
		
		return false;
		
	}
	
	public static class ArticlesOverviewResponse
	{
		private ArticleSummaryList articleSummaryList;

		public ArticleSummaryList getArticleSummaryList() {
			return articleSummaryList;
		}

		public void setArticleSummaryList(ArticleSummaryList articles) {
			this.articleSummaryList = articles;
		}
	}
}
