<?xml version="1.0" encoding="UTF-8"?>
<VAST version="3.0">
  <Ad id="groantube-1">
    <InLine>
      <AdSystem>stand-in</AdSystem>
      <AdTitle>Groan Tube</AdTitle>
      <Impression>http://api.adserver.example/track/?e=impression</Impression>
      <Creatives>
        <Creative>
          <Linear skipoffset="00:00:02">
            <Duration>00:00:04</Duration>
            <TrackingEvents>
              <Tracking event="start">http://api.adserver.example/track/?e=start</Tracking>
              <Tracking event="firstQuartile">http://api.adserver.example/track/?e=firstQuartile</Tracking>
              <Tracking event="midpoint">http://api.adserver.example/track/?e=midpoint</Tracking>
              <Tracking event="thirdQuartile">http://api.adserver.example/track/?e=thirdQuartile</Tracking>
              <Tracking event="complete">http://api.adserver.example/track/?e=complete</Tracking>
              <Tracking event="mute">http://api.adserver.example/track/?e=mute</Tracking>
              <Tracking event="unmute">http://api.adserver.example/track/?e=unmute</Tracking>
              <Tracking event="rewind">http://api.adserver.example/track/?e=rewind</Tracking>
              <Tracking event="fullscreen">http://api.adserver.example/track/?e=fullscreen</Tracking>
              <Tracking event="exitFullscreen">http://api.adserver.example/track/?e=exitFullscreen</Tracking>
            </TrackingEvents>
            <VideoClicks>
              <ClickThrough>http://ads.example/video/landing</ClickThrough>
              <ClickTracking>http://api.adserver.example/track/?e=click</ClickTracking>
            </VideoClicks>
            <MediaFiles>
              <MediaFile delivery="progressive" type="video/webm" width="470" height="320">http://cdn.videoads.example/media/ad-470x320.webm</MediaFile>
              <MediaFile delivery="progressive" type="video/mp4" width="1280" height="720">http://cdn.videoads.example/media/ad-1280x720.mp4</MediaFile>
              <MediaFile delivery="progressive" type="video/mp4" width="480" height="320">http://cdn.videoads.example/media/ad-480x320.mp4</MediaFile>
              <MediaFile delivery="progressive" type="video/3gpp" width="320" height="180">http://cdn.videoads.example/media/ad-320x180.3gp</MediaFile>
            </MediaFiles>
          </Linear>
        </Creative>
      </Creatives>
      <Extensions>
        <Extension type="nordelin">
          <EndCreditImage>http://cdn.videoads.example/media/endcredit.png</EndCreditImage>
          <LinkText>詳しくはこちら</LinkText>
          <Fullscreen>true</Fullscreen>
          <AutoRedirect>false</AutoRedirect>
          <Sound>false</Sound>
          <SkipOffset>2</SkipOffset>
        </Extension>
      </Extensions>
    </InLine>
  </Ad>
</VAST>
