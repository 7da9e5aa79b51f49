/*
 * Functions the content page templates call. Each one hands its argument on, as a string, to the
 * viewer's MyPlugin bridge.
 */
function linkNative(action) { MyPlugin.linkNative(String(action)); }
function linkNavigation(param) { MyPlugin.linkNavigation(String(param)); }
function linkQRCode(param) { MyPlugin.linkQRCode(String(param)); }
function launchTour(tourId) { MyPlugin.launchTour(String(tourId)); }
function downloadTour(tourId) { MyPlugin.downloadTour(String(tourId)); }
function deleteTour(tourId) { MyPlugin.deleteTour(String(tourId)); }
function audioHandler(tourItemId) { MyPlugin.audioHandler(String(tourItemId)); }
function navigateTourItemContent(tourItemId) { MyPlugin.navigateTourItemContent(String(tourItemId)); }
function navigateSightContent(sightId) { MyPlugin.navigateSightContent(String(sightId)); }
function navigateTourContent(tourId) { MyPlugin.navigateTourContent(String(tourId)); }
function navigateEventContent(eventInstanceId) { MyPlugin.navigateEventContent(String(eventInstanceId)); }

/*
 * The favourite button of a detail page (id "fav") adds the shown sight, tour or event to the
 * favourites or removes it, and switches between its off and on look. Its rating button (id
 * "rate") opens the rating of the shown item.
 */
document.addEventListener('DOMContentLoaded', function() {
	var fav = document.getElementById('fav');
	if (fav) {
		fav.addEventListener('click', function() {
			MyPlugin.addremoveMyEvent(0, '', 0);
			var c = fav.className;
			fav.className = c.indexOf('kedvencek-gomb_aktiv') >= 0 ? c.replace('kedvencek-gomb_aktiv', 'kedvencek-gomb') : c.replace('kedvencek-gomb', 'kedvencek-gomb_aktiv');
		});
	}
	var rate = document.getElementById('rate');
	if (rate) {
		rate.addEventListener('click', function() { linkNative('rate'); });
	}
});
