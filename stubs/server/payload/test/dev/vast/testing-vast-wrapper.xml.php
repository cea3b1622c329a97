<VAST version="3.0">
  <Ad id="wrapper-1">
    <Wrapper>
      <Impression>http://api.adserver.example/track/?e=wrapper-impression</Impression>
      <VASTAdTagURI>http://api.adserver.example/v2/vast.xml.php?s=wrapped&amp;ty=[user_id]&amp;n=[app_name]</VASTAdTagURI>
      <Creatives><Creative><Linear><TrackingEvents>
        <Tracking event="start">http://api.adserver.example/track/?e=wrapper-start</Tracking>
      </TrackingEvents></Linear></Creative></Creatives>
    </Wrapper>
  </Ad>
</VAST>
