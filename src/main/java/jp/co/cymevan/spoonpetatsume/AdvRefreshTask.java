/*
 * Replaces the manager's loadTask with a new HttpFetchTask and starts it against the URL that mode
 * selects.
 */
package jp.co.cymevan.spoonpetatsume;

final class AdvRefreshTask implements Runnable {
	
	final AdvManager owner;
	AdvRefreshTask(final AdvManager manager) {
		this.owner = manager;
	}
	
	@Override
	public final void run() {
		AdvManager owner = this.owner;
		owner.loadTask = new HttpFetchTask(owner.callback);
		// Set before execute so the flag is already true while the request runs; onPostExecute
		// clears it.
		owner.loadTask.loading = true;
		
		// Mode 0 picks the campaign URL; any other value picks the app URL with appName appended.
		if (owner.mode == 0) {
			//コンテンツ
			owner.loadTask.execute(new String[] { owner.campaignUrl, "advcampaign_connect" });
		} else {
			//アプリ
			owner.loadTask.execute(new String[] { owner.appUrl + owner.appName, "advapp_connect" });
		}
	}
}
