[{"image":"http://adx.adserver.example/img/banner.png","url":"http://ads.example/openx/camera","wait":8000}]
