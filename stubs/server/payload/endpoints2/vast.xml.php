<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0">
  <Ad id="groantube-dev-1">
    <InLine>
      <AdSystem>stand-in</AdSystem>
      <AdTitle>Groan Tube (development)</AdTitle>
      <Impression>http://dev.adserver.example/track/?e=impression</Impression>
      <Creatives>
        <Creative>
          <Linear>
            <Duration>00:00:04</Duration>
            <TrackingEvents>
              <Tracking event="complete">http://dev.adserver.example/track/?e=complete</Tracking>
            </TrackingEvents>
            <VideoClicks>
              <ClickThrough>http://ads.example/video/landing</ClickThrough>
            </VideoClicks>
            <MediaFiles>
              <MediaFile delivery="progressive" type="video/mp4" width="480" height="320">http://cdn.videoads.example/media/ad-480x320.mp4</MediaFile>
            </MediaFiles>
          </Linear>
        </Creative>
      </Creatives>
    </InLine>
  </Ad>
</VAST>
