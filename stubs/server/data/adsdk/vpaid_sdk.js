// Stand-in VPAID host script: plays the ad's VPAID creative (SpotXSDK.getVPAIDUrl()) for its
// duration and reports the VPAID events back through SpotXSDK.onVpaidEvent.
(function () {
  var remaining = 10, timer = null, skippable = false;
  function send(type, data) { SpotXSDK.onVpaidEvent(type, data === undefined ? '' : String(data)); }
  window.vpaidPlayer = {
    play: function () {
      if (timer) return;
      send('AdStarted');
      timer = setInterval(function () {
        remaining -= 1;
        send('AdRemainingTimeChange', remaining);
        if (remaining <= 0) { clearInterval(timer); send('AdStopped'); }
      }, 1000);
    },
    pause: function () { clearInterval(timer); timer = null; },
    skip: function () { clearInterval(timer); send('AdSkipped'); },
    stop: function () { clearInterval(timer); send('AdStopped'); }
  };
  send('AdSkippableStateChange', skippable = true);
  send('AdLoaded');
})();
