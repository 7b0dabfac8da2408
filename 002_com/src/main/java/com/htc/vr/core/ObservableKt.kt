package com.htc.vr.core
