[{"image":"http://ad-server.example/img/banner.png","url":"http://ads.example/openx/click","wait":8000}]
