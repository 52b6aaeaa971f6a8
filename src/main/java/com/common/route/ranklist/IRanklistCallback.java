package com.common.route.ranklist;

public interface IRanklistCallback {
}
