/*
 * Holds app-wide static state shared between activities: the server settings that MainActivity
 * derives from the display flags, the selected package id, the UI scale and the lazily created
 * PortalClient. The five settings stay -1 until MainActivity.onCreate writes them, so any read
 * before that returns -1. Every value lasts until it is overwritten or the process ends.
 */
package com.brivetor.lexus;

import com.brivetor.manager.PortalClient;

/**
 * 앱 전역 설정 및 공유 상태를 관리하는 정적 유틸리티 클래스.
 *
 * <p>서버 설정 정보(multiple / login / services / liveGroup / liveList),
 * 선택된 패키지 ID, UI 스케일 팩터, 그리고 {@link PortalClient} 싱글턴을 보관한다.
 * 화면(Activity) 간 상태를 공유할 때 이 클래스를 통해 읽고 쓴다.
 */
public final class AppConfig {

    /** 현재 활성 포탈 클라이언트 인스턴스 (싱글턴). {@code null} 이면 아직 초기화되지 않은 상태. */
    private static PortalClient portal;

    /**
     * UI 좌표/크기를 스케일링할 때 곱하는 팩터.
     */
    private static float scale = 1.0F;

    /** 현재 선택된 상품(패키지) ID. 기본값은 "전체 채널" 를 나타내는 {@code "0x00FFFFFF"}. */
    private static String selectedPackageId = "0x00FFFFFF";

    /** 서버 멀티 정보 (-1이면 미설정). */
    private static int multipleInfo = -1;

    /** 서버 로그인 방식 정보 */
    private static int loginInfo = -1;

    /** 서버 서비스 정보 (라이브/VOD 버튼 표시) */
    private static int servicesInfo = -1;

    /** 라이브 채널 그룹 정보 */
    private static int liveGroupInfo = -1;

    /** 라이브 채널 리스트 정보 */
    private static int liveListInfo = -1;

    /**
     * 서버 멀티 정보를 반환한다.
     *
     * @return 서버 멀티 정보 값 ({@code -1}이면 미설정)
     */
    public static int getMultipleInfo() {
        // MainActivity.loadServers reads this and picks the first server automatically only when
        // it is 0.
        return multipleInfo;
    }

    /**
     * 서버 멀티 정보를 설정한다.
     *
     * @param multipleInfo 설정할 서버 멀티 정보 값
     */
    public static void setMultipleInfo(int multipleInfo) {
        // There is no range check. MainActivity stores displayInfo & 0xF here, which is 0 for
        // flags 272.
        AppConfig.multipleInfo = multipleInfo;
    }

    /**
     * 로그인 방식 정보를 반환한다.
     *
     * @return 로그인 방식 정보 값 ({@code -1}이면 미설정)
     */
    public static int getLoginInfo() {
        return loginInfo;
    }

    /**
     * 로그인 방식 정보를 설정한다.
     *
     * @param loginInfo 설정할 로그인 방식 정보 값
     */
    public static void setLoginInfo(int loginInfo) {
        // MainActivity stores displayInfo & 0xF0 here; startAuthentication then picks the
        // credentials for 0, 0x10 or 0x20.
        AppConfig.loginInfo = loginInfo;
    }

    /**
     * 서비스 정보를 반환한다.
     *
     * @return 서비스 정보 값 ({@code -1}이면 미설정)
     */
    public static int getServicesInfo() {
        return servicesInfo;
    }

    /**
     * 서비스 정보를 설정한다.
     *
     * @param servicesInfo 설정할 서비스 정보 값
     */
    public static void setServicesInfo(int servicesInfo) {
        // The values 0x100, 0x200 and 0x300 decide which buttons MainActivity shows; 0x100 also
        // makes onLoaded clear the task and start the list for a result.
        AppConfig.servicesInfo = servicesInfo;
    }

    /**
     * 채널 그룹 정보를 반환한다.
     *
     * @return 채널 그룹 정보 값 ({@code -1}이면 미설정)
     */
    public static int getLiveGroupInfo() {
        return liveGroupInfo;
    }

    /**
     * 채널 그룹 정보를 설정한다.
     *
     * @param liveGroupInfo 설정할 채널 그룹 정보 값
     */
    public static void setLiveGroupInfo(int liveGroupInfo) {
        AppConfig.liveGroupInfo = liveGroupInfo;
    }

    /**
     * 라이브 채널 목록 정보를 반환한다.
     *
     * @return 라이브 채널 목록 정보 값 ({@code -1}이면 미설정)
     */
    public static int getLiveListInfo() {
        return liveListInfo;
    }

    /**
     * 라이브 채널 목록 정보를 설정한다.
     *
     * @param liveListInfo 설정할 라이브 채널 목록 정보 값
     */
    public static void setLiveListInfo(int liveListInfo) {
        AppConfig.liveListInfo = liveListInfo;
    }

    /**
     * 현재 {@link PortalClient} 인스턴스를 {@code null} 로 초기화한다.
     *
     * <p>다음 {@link #getPortal()} 호출에서 새 인스턴스가 생성된다.
     */
    public static void releasePortal() {
        // PortalClient's channel cache is static, so releasing the instance does not clear it.
        portal = null;
    }

    /**
     * 현재 포탈 클라이언트 인스턴스를 반환한다. 아직 생성되지 않았으면 즉시 생성한다 (Lazy Initialization).
     *
     * @return 포탈 클라이언트 인스턴스 (절대 {@code null} 이 아님)
     */
    public static PortalClient getPortal() {
        // A new instance created after releasePortal has no servers and no login, so the setup
        // calls in MainActivity must run again before requests.
        if (portal == null) {
            portal = new PortalClient();
        }
        return portal;
    }

    /**
     * 선택된 상품 ID를 설정한다.
     *
     * @param packageId 설정할 상품 ID (예: "0x00FFFFFF" = 전체 채널 )
     */
    public static void setSelectedPackageId(String packageId) {
        // There is no validation; PortalClient.getChannels compares this value ignoring case and
        // merges all packages for 0x00FFFFFF.
        selectedPackageId = packageId;
    }

    /**
     * 현재 선택된 상품 ID를 반환한다.
     *
     * @return 선택된 패키지 ID 문자열
     */
    public static String getSelectedPackageId() {
        return selectedPackageId;
    }

    /**
     * 주어진 기준 크기({@code size})에 {@link #scale} 팩터를 곱한 값을 반환한다.
     *
     * <p>크기가 0 이하인 경우는 스케일링하지 않고 원본 값을 그대로 반환한다.
     *
     * @param size 스케일링할 기준 크기 (픽셀 단위)
     * @return {@code scale × size} 값 (또는 {@code size <= 0} 이면 원본 값)
     */
    public static int applyScale(int size) {
        // The float product is truncated toward zero. For example, with scale 1.5, size 3 gives 4
        // and size 100 gives 150, while 0 or -5 is returned unchanged. scale is private with no
        // setter, so it stays 1.0 and the result equals size.
        return size > 0 ? (int) (scale * size) : size;
    }

}
