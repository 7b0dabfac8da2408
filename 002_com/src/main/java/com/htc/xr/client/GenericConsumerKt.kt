package com.htc.xr.client
