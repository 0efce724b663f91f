package com.zenralia.entity;

/**
 * 当前用户的另一视图：AVUser.getCurrentUser(AppUser.class) 以当前用户的数据构建
 */
public class AppUser extends ZenraliaUser {
}
